/* Stand-in for the account that 4399's SDK answers with. */
package cn.m4399.operate;

public class User {
    private final String mUid;
    private final String mNick;

    public User(String uid, String nick) {
        mUid = uid;
        mNick = nick;
    }

    public String getUid() {
        return mUid;
    }

    public String getNick() {
        return mNick;
    }

    /** The stand-in's accounts have all passed the real-name check. */
    public boolean isIdCheckedReal() {
        return true;
    }
}
