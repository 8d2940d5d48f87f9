package org.telsafen.telsafen.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a JSON file from the app's assets.
 */
public class AssetJsonReader {

    /**
     * Returns null when the asset is missing or not valid JSON for the type.
     */
    public static <T> T loadJsonAsset(Context context, String assetPath, Class<T> type) {
        // The try-with-resources closes the reader, and the asset stream with it, on every path,
        // including a failed parse.
        try (Reader reader = new InputStreamReader(context.getAssets().open(assetPath), StandardCharsets.UTF_8)) {
            // An empty asset also yields null here.
            return new Gson().fromJson(reader, type);
        } catch (IOException | JsonParseException ex) {
            return null;
        }
    }
}
