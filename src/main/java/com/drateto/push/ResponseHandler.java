/*
 * Result callback: onSuccess receives the response NetMessage, and onError receives an integer
 * code and a message.
 */
package com.drateto.push;

public interface ResponseHandler {



    void onSuccess(NetMessage response);

    void onError(int code, String error);


}
