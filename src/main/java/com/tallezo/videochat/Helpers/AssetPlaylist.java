/*
 * Picks asset files at random without repeats until every matching file has been used once, then
 * starts a new round. Two shared instances are created lazily: one for names ending in _audio.mp3
 * and one for _video.mp4. Each scans the root of the app's assets once, when it is constructed,
 * and keeps the full list and a remaining list. nextRandomFile then moves names from remaining to
 * played.
 */
package com.tallezo.videochat.Helpers;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class AssetPlaylist {
    private static AssetPlaylist videoPicker;
    private static AssetPlaylist audioPicker;

    private ArrayList<String> allAssets;
    private ArrayList<String> remaining;
    private ArrayList<String> played;

    private Random random = new Random();

    private AssetPlaylist(ArrayList<String> played,  Context context, String fileSuffix) {
        this.played = played;

        try {
            String[] assets = context.getAssets().list("");
            filterAssets(assets, fileSuffix);

            // Names passed in as already played are dropped from remaining; both getters pass an
            // empty list, so nothing is removed.
            for (String fileName : this.played) {
                this.remaining.remove(fileName);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static AssetPlaylist getAudioPicker(Context context) {
        if (audioPicker == null) {
            audioPicker = new AssetPlaylist(new ArrayList<>(), context, "_audio.mp3");
        }

        return audioPicker;
    }


    public static AssetPlaylist getVideoPicker(Context context) {
        if (videoPicker == null) {
            videoPicker = new AssetPlaylist(new ArrayList<>(), context, "_video.mp4");
        }

        return videoPicker;
    }

    private void filterAssets(String[] assets, String fileSuffix) {
        this.allAssets = new ArrayList<>();
        this.remaining = new ArrayList<>();
        for (String asset : assets) {
            if (asset.endsWith(fileSuffix)) {
                allAssets.add(asset);
                remaining.add(asset);
            }
        }
    }

    public String nextRandomFile() {

        // Once every file has been handed out, remaining is refilled from allAssets and played is
        // emptied. For example, with three files the fourth call starts a new round of three. With
        // no matching assets, nextInt(0) throws IllegalArgumentException.
        if (remaining.size() == 0) {
            remaining = new ArrayList<>(allAssets);
            played.clear();
        }

        int fileIndex = random.nextInt(remaining.size());
        String fileName = remaining.get(fileIndex);

        remaining.remove(fileName);
        played.add(fileName);

        return fileName;
    }
}
