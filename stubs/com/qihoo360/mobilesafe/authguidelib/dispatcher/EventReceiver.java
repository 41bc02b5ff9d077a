/*
 * Stand-in for the maker's authguide library's event receiver, which no registry serves: it keeps
 * the handler that AuthGuide gives it (a) for the library's events; there is no library to send any.
 */
package com.qihoo360.mobilesafe.authguidelib.dispatcher;

public class EventReceiver {
    public Object handler;

    public void a(Object handler) {
        this.handler = handler;
    }
}
