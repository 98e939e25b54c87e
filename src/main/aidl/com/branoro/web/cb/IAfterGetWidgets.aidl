package com.branoro.web.cb;

interface IAfterGetWidgets {
    void doAfter();
}
