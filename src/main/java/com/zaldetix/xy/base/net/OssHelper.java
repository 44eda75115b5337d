/*
 * Holds the single object-storage client for uploads and downloads, built on first use from the
 * access key pair given by KeyConstants, and the fixed bucket name that those requests use.
 */
package com.zaldetix.xy.base.net;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.zaldetix.xy.base.KeyConstants;
import com.zaldetix.xy.base.PDApplication;

public class OssHelper {

    private static OSS ossClient;

    /**
     * Synchronized so that concurrent first calls build only one client, and
     * PDApplication.getInstance() must be available at that point. Later calls return the stored
     * client without reading the keys again.
     */
    static synchronized OSS getOssClient() {
        if (ossClient == null) {

            String prodeAccessKeyId = KeyConstants.getOssAccessKey();
            String prodeSecrectKey = KeyConstants.getOssScrectKey();

            OSSPlainTextAKSKCredentialProvider credentialProvider = new OSSPlainTextAKSKCredentialProvider(prodeAccessKeyId, prodeSecrectKey);
            ossClient = new OSSClient(PDApplication.getInstance(), "oss-cn-beijing.aliyuncs.com", credentialProvider);
        }
        return ossClient;
    }

    static String getBucketName() {
        return "nongstatic";
    }
}
