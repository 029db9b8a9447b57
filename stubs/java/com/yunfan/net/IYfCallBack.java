package com.yunfan.net;

/** Stand-in for the Yunfan P2P SDK's event callback (see Yfnet). */
public interface IYfCallBack {
    void CallBack(int event, String value);
}
