/*
 * Registers two OnTaskRefreshListener objects and a plain Object on a proxy built for two listener
 * interfaces, then calls both interfaces through getListener(). Only the refreshers should record,
 * in order of registration, and after removeAllListeners a further refresh adds nothing.
 */
package com.ralrano.listeners;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The proxy the screens share to tell each other that a task changed. */
public class MPSMonitorProxyTest {

    private final List<String> calls = new ArrayList<String>();

    private class Refresher implements OnTaskRefreshListener {
        final String name;

        Refresher(String name) {
            this.name = name;
        }

        @Override
        public void onTaskRefresh() {
            calls.add(name + ":refresh");
        }
    }

    @Test
    public void aCallReachesEveryRegisteredListenerOfItsInterfaceOnly() {
        MPSMonitorProxy proxy = new MPSMonitorProxy(OnTaskRefreshListener.class, OnSingleTaskChangedListener.class);
        proxy.addListener(new Refresher("a"));
        // An Object implementing neither interface must be skipped by every call.
        proxy.addListener(new Object());
        proxy.addListener(new Refresher("b"));

        ((OnTaskRefreshListener) proxy.getListener()).onTaskRefresh();
        OnSingleTaskChangedListener single = proxy.getListener();
        // No registered listener implements OnSingleTaskChangedListener, so this call leaves calls
        // unchanged.
        single.onSingleTaskChanged("7");
        assertEquals("[a:refresh, b:refresh]", calls.toString());

        proxy.removeAllListeners();
        ((OnTaskRefreshListener) proxy.getListener()).onTaskRefresh();
        assertEquals(2, calls.size());
    }
}
