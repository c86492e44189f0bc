/*
 * Concrete subclass of SDKBridgeActivity that supplies its abstract Login, Pay and SetExtraData
 * hooks, so the bridge can run as an activity.
 */
package com.calrolin.Sdk;

public class MainActivity extends SDKBridgeActivity {
    @Override
    public void Login(String info) {

    }

    @Override
    public void Pay(String rechargeId, float price, String itemName, int amount, String callBackInfo, String callBackUrl, String extraData) {

    }

    @Override
    public void SetExtraData(String info) {

    }
}
