// Stand-in for the helper SDK's LoginEvent, not the real library.
package com.eunut.http.event;

/**
 * EventBus event posted when the user logs out; the application reacts to it.
 */
public class LoginEvent {
}
