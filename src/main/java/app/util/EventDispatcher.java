/*
 * Routes integer-tagged messages from any thread to observers on the main thread. send posts a
 * Message to a Handler bound to the main Looper; handleMessage then walks the subscription list
 * and, for each entry whose tag matches, marks that entry's private Observable as changed and
 * notifies it with the message payload. Each subscribe call creates a new Observable holding one
 * observer, so subscribing the same observer twice to one tag makes it receive each message twice.
 * The subscription list and the handler are shared state guarded by the instance monitor.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
     * 事件分发类
     * <p>
     * 可用于消息的发送和订阅
     */
    public class EventDispatcher implements Handler.Callback {
        private static EventDispatcher instance;
        private ArrayList<Subscription> observers = new ArrayList();
        private Handler handler = new Handler(Looper.getMainLooper(), this);

        public class Subscription {
            public Observer observer;
            public EventDispatcher.SignalObservable observable;
            public int what;
        }

        /**
         * Overriding setChanged makes it callable from the dispatcher, which matters because
         * Observable.notifyObservers does nothing unless the changed flag is set first.
         */
        private class SignalObservable extends Observable {
            protected void setChanged() {
                super.setChanged();
            }
        }

        /**
         * Lazily creates the one shared dispatcher; the static synchronized method keeps two
         * threads from each creating an instance.
         */
        public synchronized static EventDispatcher getInstance() {
            if (instance == null) {
                instance = new EventDispatcher();
            }
            return instance;
        }

        /**
         * 发送消息
         * <p>
         * 调用该方法，将发送一个消息给EventDispatcher的主线程Handler
         *
         * @param what   消息标识
         * @param object 消息对象
         */
        public void send(int what, Object object) {
            synchronized (this) {
                Message message = new Message();
                message.what = what;
                message.obj = object;
                handler.sendMessage(message);
            }
        }

        /**
         * 消息订阅
         * <p>
         * 调用该方法，订阅what标识的异步消息
         *
         * @param what     消息标识
         * @param observer 观察者
         */
        public void subscribe(int what, Observer observer) {
            synchronized (this) {
                if (observers == null) {
                    return;
                }
                Subscription subscription = new Subscription();
                subscription.what = what;
                subscription.observer = observer;
                SignalObservable obs = new SignalObservable();
                obs.addObserver(observer);
                subscription.observable = obs;
                observers.add(subscription);
            }
        }

        /**
         * 取消订阅
         * <p>
         * 调用该方法，取消对某个消息的订阅监听
         *
         * @param what     消息标识
         * @param observer 观察者
         */
        public void unsubscribe(int what, Observer observer) {
            synchronized (this) {
                if (observers != null) {
                    int i = 0;
                    while (i < observers.size()) {
                        Subscription temp = observers.get(i);
                        // Matching on both the tag and observer equals removes every duplicate
                        // subscription of that pair, not just the first.
                        if (temp.what == what && temp.observer.equals(observer)) {
                            // 删除后下标不变，继续检查当前位置
                            observers.remove(temp);
                            continue;
                        }
                        i++;
                    }
                }
            }
        }

        @Override
        public boolean handleMessage(Message message) {
            synchronized (this) {
                if (observers != null) {
                    for (Subscription subterm : observers) {
                        if (subterm.what == message.what) {
                            subterm.observable.setChanged();
                            subterm.observable.notifyObservers(message.obj);
                        }
                    }
                }
                // Returning false means the Handler also runs its own handleMessage after this
                // callback.
                return false;
            }
        }
    }
