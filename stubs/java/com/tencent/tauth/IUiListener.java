// Stand-in for the QQ open SDK (not served by any registry): receives the outcome of a sign-in or user-info call.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
