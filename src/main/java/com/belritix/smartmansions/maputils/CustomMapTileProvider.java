/*
 * Serves map tiles from local PNG files. getTile builds the path folder/zoom/x/y.png, reads the
 * whole file into memory and wraps it as a 256-pixel square tile, or answers NO_TILE.
 */
package com.belritix.smartmansions.maputils;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Offline map tiles stored as zoom/x/y.png under a folder.
 */
public class CustomMapTileProvider implements TileProvider {

    private static final int TILE_SIZE = 256;
    private final File mFolder;

    public CustomMapTileProvider(File folder) {
        mFolder = folder;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        File file = new File(mFolder, zoom + File.separator + x + File.separator + y + ".png");
        // A missing path, or a folder at that path, gives NO_TILE, so the map draws nothing for
        // that tile.
        if (!file.isFile()) {
            return NO_TILE;
        }
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] data = new byte[(int) in.length()];
            // readFully either fills the array or throws, and a throw lands in the catch as
            // NO_TILE.
            in.readFully(data);
            return new Tile(TILE_SIZE, TILE_SIZE, data);
        } catch (IOException e) {
            return NO_TILE;
        }
    }
}
