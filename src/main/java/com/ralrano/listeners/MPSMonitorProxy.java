package com.ralrano.listeners;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * One object that stands for every registered listener: a call on getListener() goes to each
 * registered object that implements the called method's interface, in the order they were added.
 * Objects that don't implement it are passed over.
 */
public class MPSMonitorProxy {

    private final List<Object> mListeners = new ArrayList<Object>();
    private final Object mProxy;

    public MPSMonitorProxy(Class<?>... interfaces) {
        mProxy = Proxy.newProxyInstance(interfaces[0].getClassLoader(), interfaces, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(MPSMonitorProxy.this, args);
                }
                for (Object listener : new ArrayList<Object>(mListeners)) {
                    if (method.getDeclaringClass().isInstance(listener)) {
                        try {
                            method.invoke(listener, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                }
                return null;
            }
        });
    }

    public void addListener(Object listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(Object listener) {
        mListeners.remove(listener);
    }

    public void removeAllListeners() {
        mListeners.clear();
    }

    @SuppressWarnings("unchecked")
    public <T> T getListener() {
        return (T) mProxy;
    }
}
