// Stand-in for the Udesk chat SDK, written from the project's callers.
package cn.udesk.config;

import cn.udesk.callback.IFunctionItemClickCallBack;

/**
 * Settings of one chat session.
 */
public class UdeskConfig {
    public final IFunctionItemClickCallBack functionItemClickCallBack;

    private UdeskConfig(Builder builder) {
        this.functionItemClickCallBack = builder.functionItemClickCallBack;
    }

    public static class Builder {
        private IFunctionItemClickCallBack functionItemClickCallBack;

        public Builder setFunctionItemClickCallBack(IFunctionItemClickCallBack callBack) {
            this.functionItemClickCallBack = callBack;
            return this;
        }

        public UdeskConfig build() {
            return new UdeskConfig(this);
        }
    }
}
