package com.tallezo.videochat.Helpers;

import android.content.Context;
import android.net.Uri;

import c.a.a.a.x3.j;
import c.a.a.a.x3.u;

public class AssetMediaUri {
    public static Uri resolveAssetUri(String assetFileName, Context context) {
        u dataSpec = new u(Uri.parse("asset:///" + assetFileName));

        j assetDataSource = new j(context);
        try {
            assetDataSource.e(dataSpec);
        } catch (j.a_2 e) {
            e.printStackTrace();
        }

        return assetDataSource.l();
    }
}
