// Stand-in for the Appboy SDK IEventSubscriber: hears one kind of Appboy event.
package com.appboy.events;

public interface IEventSubscriber<T> {
    void trigger(T event);
}
