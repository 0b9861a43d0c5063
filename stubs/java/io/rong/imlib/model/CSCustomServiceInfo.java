package io.rong.imlib.model;

/**
 * Stand-in for the IM library's customer-service visitor info, not the real library: the doctor's nickname and
 * portrait as shown to the assistant.
 */
public class CSCustomServiceInfo {
    private String nickName;
    private String portraitUrl;

    public String getNickName() {
        return nickName;
    }

    public String getPortraitUrl() {
        return portraitUrl;
    }

    public static class Builder {
        private final CSCustomServiceInfo info = new CSCustomServiceInfo();

        public Builder nickName(String nickName) {
            info.nickName = nickName;
            return this;
        }

        public Builder portraitUrl(String portraitUrl) {
            info.portraitUrl = portraitUrl;
            return this;
        }

        public CSCustomServiceInfo build() {
            return info;
        }
    }
}
