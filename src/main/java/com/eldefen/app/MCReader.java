/*
 * Reads the blocks of one sector of a MIFARE Classic tag. The tag must already be connected, as
 * Mifare.readTag leaves it; each block comes back as 32 upper-case hex digits.
 */
package com.eldefen.app;

import android.nfc.Tag;
import android.nfc.tech.MifareClassic;

import java.io.IOException;

public class MCReader {
    private final MifareClassic mMFC;

    public MCReader(Tag tag) {
        mMFC = MifareClassic.get(tag);
    }

    /**
     * Authenticates the sector with the key (as key B when useAsKeyB, else as key A) and reads
     * its blocks in order, the sector trailer last; null when the key is refused.
     */
    public String[] readSector(int sector, byte[] key, boolean useAsKeyB) throws IOException {
        boolean auth = useAsKeyB
                ? mMFC.authenticateSectorWithKeyB(sector, key)
                : mMFC.authenticateSectorWithKeyA(sector, key);
        if (!auth) {
            return null;
        }
        int first = mMFC.sectorToBlock(sector);
        String[] blocks = new String[mMFC.getBlockCountInSector(sector)];
        for (int i = 0; i < blocks.length; i++) {
            blocks[i] = Mifare.bin2hex(mMFC.readBlock(first + i));
        }
        return blocks;
    }
}
