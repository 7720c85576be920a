/*
 * Holds a parsed dictionary reply, with getters only; any part the reply lacks stays null, so
 * callers check translation, basic and web before use.
 */
package com.quasaro.qclasssdk.bean;

import java.util.List;

/**
 * The dictionary's reply: {"query","translation":[…],"basic":{"explains":[…]},"web":[{"key","value":[…]}]}.
 */
public class TranslationBean {
    private String query;
    private List<String> translation;
    private BasicBean basic;
    private List<WebBean> web;

    public String getQuery() {
        return query;
    }

    public List<String> getTranslation() {
        return translation;
    }

    public BasicBean getBasic() {
        return basic;
    }

    public List<WebBean> getWeb() {
        return web;
    }

    public static class BasicBean {
        private List<String> explains;

        public List<String> getExplains() {
            return explains;
        }
    }

    public static class WebBean {
        private String key;
        /**
         * One web phrase's meanings, possibly several per key.
         */
        private List<String> value;

        public String getKey() {
            return key;
        }

        public List<String> getValue() {
            return value;
        }
    }
}
