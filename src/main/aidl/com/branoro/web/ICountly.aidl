// The main process's analytics, as the web process's plugins see them.
package com.branoro.web;

interface ICountly {
    void h5ExtraAction(String data);
}
