/*
 * Serializable holder of payment request fields, mapped to and from JSON by fastjson.
 */
package net.dornevio.payment_lib_android.ui.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class WxPayBean implements Serializable {

        public String appid;
        public String noncestr;
        /**
         * The JSON key "package" is a Java keyword, so the field takes another name.
         */
        @JSONField(name = "package")
        public String packageX;
        public String partnerid;
        public String prepayid;
        public String sign;
        public String timestamp;

}
