package com.norlavex.client.eventbus;

import de.greenrobot.event.EventBus;

import java.util.HashSet;
import java.util.Set;

/**
 * EventBus的助手类,使得EventBus可以用起来更加方便。
 * <br>
 * EventBus的优点：
 * <ul>
 * <li>事件发送与事件接收者的解藕:
 * 事件的发送者只需要发送事件，无需知道那个组件接收这个事件。
 * 同样的，事件的接收者也只需要声明接收什么事件，但是却不用知道是什么组件发送的事件</li>
 * </ul>
 * 使用说明：<br>
 * <b>在使用此助手类之前，必须首先调用EventBusHelper.openEventBus()方法</b>
 *
 * @see EventBus
 */
public final class EventBusHelper {
    /**
     * All three fields stay null until openEventBus runs. Any other method called earlier throws
     * NullPointerException.
     */
    private static EventBus eventBus;

    /**
     * 已注册的订阅者
     * */
    private static Set<Object> subscribers;
    /**
     * 被暂时反注册、不接收事件的组件
     * */
    private static Set<Object> noSubscrobers;

    /**
     * 开启EventBus,也等于消息总线的中心控制器
     * 在程序开启的时候调用此方法
     */
    public static void openEventBus() {
        // A second call keeps the default bus and its registrations, but starts both tracking sets
        // empty.
        eventBus = EventBus.getDefault();
        subscribers = new HashSet<>();
        noSubscrobers = new HashSet<>();
    }

    /**
     * Post an event to all registered subscribers. This method will return successfully after the event service has finished
     * processing the event, which means that all subscribers have been called.
     *
     * @param event object to post; must not be null
     */
    public static void post(Object event) {
        eventBus.post(event);
    }

    /**
     * Unregisters the given subscriber from all event classes.
     *
     * @param subscriber {@link Object}
     */
    public static void unregister(Object subscriber) {
        eventBus.unregister(subscriber);
        subscribers.remove(subscriber);
    }

    /**
     * Unregisters the given subscriber for the given event type.
     *
     * @param subscriber {@link Object}
     * @param eventType  Class
     */
    public static void unregister(Object subscriber, Class<?> eventType) {
        eventBus.unregister(subscriber, eventType);
    }

    /**
     * Subscribes the given subscriber to all event classes.
     */
    public static void register(Object subscriber) {
        // The subscriber is recorded only after the bus call returns. If registration throws,
        // isRegister stays false for it.
        eventBus.register(subscriber);
        subscribers.add(subscriber);
    }

    /**
     * 注册当前A组件对象，并指定某一个方法为接收方法
     *
     * @param subscriber A @Subscribe Objcet
     * @param method     Method name
     */
    public static void register(Object subscriber, String method) {
        eventBus.register(subscriber, method);
        subscribers.add(subscriber);
    }

    /**
     * 注册某一个对象，并指定订阅的事件类型，提供可变参数
     *
     * @param subscriber         A @Subscribe Objcet
     * @param defaultEventType   default Subscribe event type
     * @param otherSubEventTypes other subscribe event type which is optional.
     */
    public static void register(Object subscriber, Class<?> defaultEventType, Class<?>... otherSubEventTypes) {
        eventBus.register(subscriber, defaultEventType, otherSubEventTypes);
        subscribers.add(subscriber);
    }

    public static void register(Object subscriber, String method, Class<?> defaultEventType, Class<?>... otherSubEventTypes) {
        eventBus.register(subscriber, method, defaultEventType, otherSubEventTypes);
        subscribers.add(subscriber);
    }

    /**
     * Like {@link #register(Object, String, Class, Class[]) register}, except (sticky) events already posted
     * are immediately delivered to this subscriber.
     *
     * @param subscriber         A @Subscribe Objcet
     * @param subscribeMethod    subscribe method
     * @param defaultEventType   Subscribe Event Type
     * @param otherSubEventTypes SubscEvent Types.=otional
     */
    public static void registerSticky(Object subscriber, String subscribeMethod, Class<?> defaultEventType, Class<?>... otherSubEventTypes) {
        eventBus.registerSticky(subscriber, subscribeMethod, defaultEventType, otherSubEventTypes);
        subscribers.add(subscriber);
    }

    /**
     * Like {@link #register(Object, String, Class, Class[]) register}, except (sticky) events already posted
     * are immediately delivered to this subscriber.
     *
     * @param subscriber A @Subscribe Objcet
     */
    public static void registerSticky(Object subscriber) {
        eventBus.registerSticky(subscriber);
        subscribers.add(subscriber);
    }

    /**
     * Like {@link #register(Object, String, Class, Class[]) register}, except (sticky) events already posted
     * are immediately delivered to this subscriber.
     *
     * @param subscriber         A @Subscribe Objcet
     * @param defaultEventType   Subscribe Event Type
     * @param otherSubEventTypes SubscEvent Types.=otional
     */
    public static void registerSticky(Object subscriber, Class<?> defaultEventType, Class<?>... otherSubEventTypes) {
        eventBus.registerSticky(subscriber, defaultEventType, otherSubEventTypes);
        subscribers.add(subscriber);
    }

    /**
     * 只发送给指定的组件
     *
     * @param event     event Object，参数
     * @param receivers 接收者，可以是多个
     */
    public static void postOnlyTo(Object event, Object... receivers) {
        for (Object receiver : receivers) {
            for (Object subscriber : new HashSet<>(subscribers)) {
                //类名不同，则反注册订阅方法
                if (!subscriber.getClass().getSimpleName().equals(receiver.getClass().getSimpleName())) {
                    unregister(receiver);
                }
            }

            //如果保存在noSubscribers集合中，则重新注册并从集合中移除
            if (noSubscrobers.contains(receiver)) {
                register(receiver);
                noSubscrobers.remove(receiver);
            }
        }
        // This goes to the whole bus. Only the registration changes above decide who gets it.
        post(event);
    }

    /**
     * 不发送给指定的组件
     *
     * @param event          event Object，参数
     * @param notReceiveList 不接收者，可以是多个
     */
    public static void postNoTo(Object event, Object... notReceiveList) {
        // Excluded objects stay unregistered after this post. Only postOnlyTo or postSticky, via
        // noSubscrobers, register them again.
        for (Object notReceiver : notReceiveList) {
            noSubscrobers.add(notReceiver);
            unregister(notReceiver);
        }
        // The unregistering must come before this post, so that excluded objects are not among the
        // recipients.
        eventBus.post(event);
    }

    /**
     * 返回一个指定类型的事件
     *
     * @param eventType Class
     * @return Object
     */
    public static Object getStickyEvent(Class<?> eventType) {
        return eventBus.getStickyEvent(eventType);
    }

    /**
     * 配置log，当异常的时候是否打印
     *
     * @param logSubscriberExceptions log？
     */
    public static void configureLogSubscriberExceptions(boolean logSubscriberExceptions) {
        eventBus.configureLogSubscriberExceptions(logSubscriberExceptions);
    }

    /**
     * 发送Sticky事件，若订阅者之前被反注册则重新注册
     *
     * @param event      Object
     * @param subscriber 订阅者
     */
    public static void postSticky(Object event, Object subscriber) {
        // Re-registering comes first so the restored subscriber is on the bus when the event is
        // posted.
        if (noSubscrobers.contains(subscriber)) {
            register(subscriber);
            noSubscrobers.remove(subscriber);
        }
        // The bus keeps this event for later registerSticky calls until removeStickyEvent clears
        // it.
        eventBus.postSticky(event);
    }

    /**
     * Removes the sticky event of a given event class {@link Class}.
     *
     * @param eventType Class
     */
    public static Object removeStickyEvent(Class<?> eventType) {
        return eventBus.removeStickyEvent(eventType);
    }

    /**
     * Removes the sticky event
     *
     * @param event Object
     */
    public static boolean removeStickyEvent(Object event) {
        return eventBus.removeStickyEvent(event);
    }

    /**
     * Check subscribe
     *
     * @param subscriber subscriber
     * @return true or false
     */
    public static boolean isRegister(Object subscriber) {
        return subscribers.contains(subscriber);
    }

    /**
     * 只向指定的组件发送NotificationEvent事件
     */
    public static void postNotification(Object... recevies) {
        postOnlyTo(new NotificationEvent(), recevies);
    }

    /**
     * The private constructor means only this helper creates instances, through postNotification.
     */
    public static class NotificationEvent {
        private NotificationEvent() {

        }
    }
}
