// Runtime permission requests for the web process (IPermissionsImpl serves them).
package com.branoro.web;

import com.branoro.web.cb.IPermissionCallback;

interface IPermissions {
    void request(in String[] permissions, IPermissionCallback callback);
}
