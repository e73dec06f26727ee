/* Stand-in for 4399's SDK settings: the builder takes every setting; only the game key is kept. */
package cn.m4399.operate;

import android.content.Context;

public class OperateConfig {
    public enum PopLogoStyle { POPLOGOSTYLE_ONE }

    public enum PopWinPosition { POS_LEFT }

    private final String mGameKey;

    private OperateConfig(String gameKey) {
        mGameKey = gameKey;
    }

    public String getGameKey() {
        return mGameKey;
    }

    public static class Builder {
        private String mGameKey;

        public Builder(Context context) { }

        public Builder setDebugEnabled(boolean debug) { return this; }

        public Builder setGameKey(String gameKey) {
            mGameKey = gameKey;
            return this;
        }

        public Builder setOrientation(int orientation) { return this; }

        public Builder setPopLogoStyle(PopLogoStyle style) { return this; }

        public Builder setPopWinPosition(PopWinPosition position) { return this; }

        public Builder setSupportExcess(boolean supportExcess) { return this; }

        public Builder compatNotch(boolean compat) { return this; }

        public OperateConfig build() {
            return new OperateConfig(mGameKey);
        }
    }
}
