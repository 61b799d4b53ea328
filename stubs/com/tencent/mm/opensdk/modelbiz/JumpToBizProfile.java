/*
 * Stand-in for the one WeChat OpenSDK class that no served SDK version holds: the request that
 * opens an official account's profile, on the served SDK's BaseReq.
 */
package com.tencent.mm.opensdk.modelbiz;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

public class JumpToBizProfile {

    public static class Req extends BaseReq {
        public String toUserName;
        public String extMsg;
        public int profileType;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_JUMP_TO_BIZ_PROFILE;
        }

        @Override
        public boolean checkArgs() {
            return !TextUtils.isEmpty(toUserName);
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString("_wxapi_jump_to_biz_profile_to_user_name", toUserName);
            bundle.putString("_wxapi_jump_to_biz_profile_ext_msg", extMsg);
            bundle.putInt("_wxapi_jump_to_biz_profile_profile_type", profileType);
        }
    }
}
