package com.branoro.brcode.result;

import com.google.zxing2.Result;

/**
 * 云盘的result解析
 */

public class MideaCloudResultParser extends ResultParser
{

    @Override
    public MideaCloudParsedResult parse(Result result)
    {
        String rawText = result.getText();
        if(!(rawText.contains("cloud-host.example") || rawText.contains("10.16.68.36")))
        {
            return null;
        }
        return new MideaCloudParsedResult(rawText);
    }
}
