package com.belravel.nbamoji;

/**
 * The emoji manifest that ManifestLoaderFragment reads with Gson from the manifest URL and keeps as
 * JSON in its cache. Nothing reads a field of it yet, so it holds none.
 */
public class EmojiManifest {
}
