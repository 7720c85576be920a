/*
 * Holds the doc server's reply; field names are the reply's keys as written, capitals included,
 * and there are only getters, so values come only from parsing.
 */
package com.obnelor.talklive.imsdk.bean;

import java.util.List;

/**
 * Reply of the IM doc server: the region and the IM server addresses per region.
 */
public class DocServerBean {
    private boolean Result;
    private String CountryCode;
    private IMIPListBean IMIPList;

    public boolean isResult() {
        return Result;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public IMIPListBean getIMIPList() {
        return IMIPList;
    }

    /**
     * The server addresses in a CN and an EN list; a list stays null when the reply lacks that
     * key.
     */
    public static class IMIPListBean {
        private List<IPBean> CN;
        private List<IPBean> EN;

        public List<IPBean> getCN() {
            return CN;
        }

        public List<IPBean> getEN() {
            return EN;
        }

        public static class IPBean {
            /** "host:port" */
            private String IP;
            private int Priority;
            private int Type;

            public String getIP() {
                return IP;
            }

            public int getPriority() {
                return Priority;
            }

            public int getType() {
                return Type;
            }
        }
    }
}
