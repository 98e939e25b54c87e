// The main process's service accounts (服务号), as the web process sees them.
package com.branoro.web;

import com.branoro.web.cb.IGetServiceInfoCallBack;

interface IServiceNo {
    void fetchSubscribe(int aid, IGetServiceInfoCallBack cb);
}
