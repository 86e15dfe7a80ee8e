package com.tallezo.videochat.Helpers;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

public class AssetMediaUri {
    public static Uri resolveAssetUri(String assetFileName, Context context) {
        DataSpec dataSpec = new DataSpec(Uri.parse("asset:///" + assetFileName));

        AssetDataSource assetDataSource = new AssetDataSource(context);
        try {
            assetDataSource.open(dataSpec);
        } catch (AssetDataSource.AssetDataSourceException e) {
            e.printStackTrace();
        }

        // Read before close is called, while the source is still open.
        Uri uri = assetDataSource.getUri();
        try {
            assetDataSource.close();
        } catch (AssetDataSource.AssetDataSourceException e) {
            e.printStackTrace();
        }
        return uri;
    }
}
