package com.branoro.brcode.result;

import com.google.zxing.Result;

/**
 * 云盘的result解析
 */

public class MideaCloudResultParser extends ResultParser
{

    /** The setting that names the cloud disk's private server (host or IP); without it the code's own address. */
    public static final String CLOUD_SERVER_PROPERTY = "branoro.cloud.server";

    @Override
    public MideaCloudParsedResult parse(Result result)
    {
        String rawText = result.getText();
        if(!(rawText.contains("cloud-host.example") || rawText.contains(System.getProperty(CLOUD_SERVER_PROPERTY, "10.16.68.36"))))
        {
            return null;
        }
        return new MideaCloudParsedResult(rawText);
    }
}
