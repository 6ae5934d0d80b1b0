package de.greenrobot.event;

/**
 * Host part, not EventBus's code: the app's default EventBus as it behaves on a device. Android's
 * runtime calls a subscriber's public method through reflection even when the class that declares
 * it is private to the app (the task board's column holder subscribes so); the JVM refuses that
 * call, so the host makes each subscriber method accessible before EventBus calls it.
 */
public class DeviceEventBus extends EventBus {

    @Override
    void invokeSubscriber(Subscription subscription, Object event) {
        subscription.subscriberMethod.method.setAccessible(true);
        super.invokeSubscriber(subscription, event);
    }
}
