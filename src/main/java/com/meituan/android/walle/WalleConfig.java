package com.meituan.android.walle;

import java.util.List;
import java.util.Map;

/**
 * The batch2 config file, read by Gson. Field names are the JSON keys, for example:
 * {"defaultExtraInfo": {"a": "1"}, "defaultExtraInfoStrategy": "always",
 *  "channelInfoList": [{"channel": "meituan", "alias": "mt", "extraInfo": {"b": "2"}}]}
 */
public class WalleConfig {
    private Map<String, String> defaultExtraInfo;
    // "ifNone" or "always"; a config without this key gets "ifNone".
    private String defaultExtraInfoStrategy = "ifNone";
    private List<ChannelInfo> channelInfoList;

    public Map<String, String> getDefaultExtraInfo() {
        return defaultExtraInfo;
    }

    public String getDefaultExtraInfoStrategy() {
        return defaultExtraInfoStrategy;
    }

    public List<ChannelInfo> getChannelInfoList() {
        return channelInfoList;
    }

    public static class ChannelInfo {
        private String channel;
        private String alias;
        private Map<String, String> extraInfo;
        private boolean excludeDefaultExtraInfo;

        public String getChannel() {
            return channel;
        }

        public String getAlias() {
            return alias;
        }

        public Map<String, String> getExtraInfo() {
            return extraInfo;
        }

        public boolean isExcludeDefaultExtraInfo() {
            return excludeDefaultExtraInfo;
        }
    }
}
