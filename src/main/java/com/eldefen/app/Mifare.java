/*
 * Turns the NFC tag carried in an intent's NfcAdapter.EXTRA_TAG extra into a badge string. The
 * simple readers take the tag ID, fold its first four bytes into a number with ByteArrayToLong,
 * and return its decimal form or a slice of it. The readTag overload with typeCard can instead
 * open the tag as MifareClassic and read sector 0 through MCReader. The static mClassic is shared
 * by every helper: that overload sets it, authenticateOnSector or connect opens it, and each path
 * closes it before returning.
 */
package com.eldefen.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.MifareClassic;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;

import java.io.IOException;
import java.math.BigInteger;

/**
 * Classe che contiene i metodi utili a leggere il badge quando viene avvicinato al device
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class Mifare {
	private static int blockCountInSector = -1; 
	/**
	 * Set only in the four-argument readTag; the private helpers dereference it, so they work only
	 * after that call has assigned it and authenticateOnSector has connected it.
	 */
	private static MifareClassic mClassic;
    private static String TAG = "MIFARE";
    private static final int mMaxSize = 64;

    /**
     * Metodo che legge il tag, da cui si recupera l'ID, lo trasforma in long, e lo ritorna
     * @param intent
     * @return
     */
    public static String readTag(Intent intent)
    {
        Log.i(TAG, "readTag");

        // The intent must carry EXTRA_TAG, and the cast assumes a Tag. The value returned is the
        // decimal of the first four ID bytes; for example, ID 01 02 03 04 gives "67305985".
        Parcelable p = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        Tag badgeTag = (Tag) p;
        byte[] id = badgeTag.getId();
        long t = ByteArrayToLong(id);


        Log.i(TAG, "Tag ID: "+t);

        return String.valueOf(t);
    }

    /**
     * Metodo che trasforma l'array di byte in string per coppie di valori HEX
     * @param bytes
     * @return
     */
    static String bin2hex(byte[] bytes) {
        // The sign argument 1 makes BigInteger read the bytes as unsigned, and the width of two
        // digits per byte keeps leading zero bytes, so {0x00, 0x1A} gives "001A" rather than "1A";
        // digits are upper case.
        return String.format("%0" + (bytes.length *  2) + "X", new BigInteger(1, bytes));
    }

    /**
     * Metodo che legge il tag e recupera il sottoinsieme del numero da usare
     * @param intent
     * @param start
     * @param len
     * @return
     */
    public static String readTagWithoutAuth(Intent intent, int start, int len)
    {
        Log.i(TAG, "readTag");

        Parcelable p = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        Tag badgeTag = (Tag) p;
        byte[] id = badgeTag.getId();
        long t = ByteArrayToLong(id);
        String prefix = String.valueOf(t);
        // Cuts len characters starting at index start from the decimal ID; with "67305985", start
        // 2 and len 3 give "305". The decimal has no padding, so a small ID value gives a shorter
        // string, and start + len beyond its length throws StringIndexOutOfBoundsException.
        String post = prefix.substring(start, len+start);

        Log.i(TAG, "Tag ID: "+t);

        return String.valueOf(post);
    }

    /**
     * Metodo che recupera il numero del tag
     * @param intent
     * @return
     * @throws IOException
     */
    public static String readTag(Intent intent, int typeCard, int start, int len) throws IOException {
        String ret = "";
        Parcelable p = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        Tag badgeTag = (Tag) p;
        String str = bin2hex(badgeTag.getId());
        Long t = ByteArrayToLong(badgeTag.getId());
        mClassic = MifareClassic.get((Tag) p); 

        // in base al tipo di tessera
        switch (typeCard)
        {
            case 1:
                int sector = 0;
                // Connects and authenticates sector 0 with key A KEY_DEFAULT; when that fails ret
                // stays empty, but the connection is still closed below.
                if (authenticateOnSector(sector))
                {
                    MCReader reader = new MCReader((Tag) p);
                    String[] data = reader.readSector(sector, MifareClassic.KEY_DEFAULT, false);
                    // Element 1 of the reader's result is used as a string; only its last len
                    // characters are returned, so len must not exceed its length.
                    String sub = data[1];
                    sub = sub.substring(sub.length() - len);
                    ret = sub;
                }
                mClassic.close();
                break;
            case 2:
                // This path connects without calling authenticateOnSector; the key is handed to
                // MCReader.readSector instead.
                mClassic.connect();
                MCReader reader = new MCReader((Tag) p);
                String[] data = reader.readSector(0, MifareClassic.KEY_DEFAULT, false);
                String sub = data[1];
                // The string is read as fixed hex fields, so it needs at least 32 characters. For
                // "0000000A4B03010200000064000000C8", bdgNum is 200, date 100, key 258, count 3,
                // far 75 and pinNum 10, and the header prints "200,100,258,3,75,10".
                long bdgNum = Long.valueOf(sub.substring(24,32), 16);
                long date = Long.valueOf(sub.substring(16,24), 16);
                // The key field holds 16 bits, 0000 to FFFF.
                int key = Integer.valueOf(sub.substring(12,16), 16);
                // count and far are the bytes of their two-character fields.
                int count = Integer.valueOf(sub.substring(10,12), 16);
                int far = Integer.valueOf(sub.substring(8,10), 16);
                long pinNum = Long.valueOf(sub.substring(0,8), 16);

                MifareHeader header = new MifareHeader(bdgNum,date,key,count,far,pinNum);

                ret = header.toString();
                Log.i(TAG, data[1]);
                mClassic.close();
                break;

            case 3:
                Parcelable pp = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                Tag badgeTagg = (Tag) pp;
                byte[] id = badgeTagg.getId();
                long tg = ByteArrayToLong(id);
                String prefix = String.valueOf(tg);
                String post = prefix.substring(start, len+start);

                Log.i(TAG, "Tag ID: "+tg);

                ret =  String.valueOf(post);
                break;
            default:
                break;
        }

        // An unknown typeCard, or a failed authentication in case 1, returns the empty string.
        return ret;
    }


    /*
     * Formatta tutti tranne la prima
     */
    @SuppressLint("NewApi")
    private static void formatSector() throws IOException
    {
        for (int i = 1; i < 15; i++)
        {
            authenticateOnSector(i);

            int startingBlock = mClassic.sectorToBlock(i);
            for (int y = 0; y < 3; ++y)
            {
                formatBlock(startingBlock + y);
            }
            mClassic.close();
        }
    }

    private static void formatBlock(int block) throws IOException{
        mClassic.writeBlock(block, new byte[] {0,0,0,0,(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff,0,0,0,0,0,(byte)0xff,0,(byte)0xff});
    }

    /*
     * Esegue l'incremento di un campo
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static void incrementValue(int sector) throws IOException
    {
        if (authenticateOnSector(sector))
        {
        	int startingBlock = mClassic.sectorToBlock(sector);
            Log.i("MIFARE CLASSIC", "first block of the given sector:" +
                    startingBlock);
            // read the block first
            byte[] data = mClassic.readBlock(startingBlock);
            
            int max_len = mClassic.getMaxTransceiveLength(); 
            
            mClassic.increment(startingBlock, 2);
            mClassic.transfer(startingBlock);
            
            data = mClassic.readBlock(startingBlock); 
    		
    		long total = 0;
    		for(int i=0; i<3; i++)
    			total += (data[i] & 0xFF) << (i*8);
    		
            Log.i("MIFARE CLASSIC", "After increment " + total);
        }
        
        mClassic.close();
    }

    /*
     * Esegue un'autenticazione su un settore
     */
    private static Boolean authenticateOnSector(int sector) throws IOException 
    {
    	// Opens the connection before authenticating, so callers close mClassic afterwards; the
    	// result is false when key A KEY_DEFAULT is refused for that sector.
    	mClassic.connect();
    	return mClassic.authenticateSectorWithKeyA(sector, MifareClassic.KEY_DEFAULT);     
    }
    
    /*
     * Legge il blocco 1 (il settore passato non viene usato)
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static byte[] readSector(int sector) throws TagLostException,IOException
    {
        return mClassic.readBlock(1);
    }

    /*
     * Scrive in un blocco
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static void writeTag(int block) throws IOException
    {
        // crea il blocco da scrivere
        byte [] data = "Hello World" .getBytes();
        byte [] bytes = new byte [16];
        for (int z = 0; z < bytes .length; z++)
        {
            if (z < data .length)
                bytes [z] = data [z];
            else
                bytes [z] = 0x00;
        }

        mClassic.writeBlock(block, bytes);
    }

    /*
     * Incrementa un campo di un valore del blocco
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static void increment(int block) throws TagLostException ,IOException
    {
        mClassic.increment(block, 1);
        mClassic.transfer(block);
    }

    /*
     * Converte i byte in una stringa esadecimale suddivisa per blocchi
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private static StringBuilder convertHex(byte[] bytes){
        StringBuilder hex = new StringBuilder();
        int block = 0;
        int counter = 0;
        hex.append("MAD Sector");
        for (byte b:bytes){
            String code = Integer.toHexString(b&0xFF);
            if((counter%8)==0){
                if((counter%16)==0){
                    hex.append("\n\nBlock " + block + ":\n ");
                    block++;
                }
                else
                {
                    hex.append("\n ");
                }
            }
            if(code.length()==1)
                hex.append("0"+code);
            else
                hex.append(code);
            hex.append(" ");
            counter++;
        }
        return hex;
    }

    public static void putInt(int value, byte[] b, int offset)
    {
        // Writes four bytes at offset, so b needs offset + 3 in range. The first three are copies
        // of the low byte of value * 2, and the last is that byte XORed with 0x18; for value 5,
        // the doubled value 10 gives 0A 0A 0A 12.
        int valChecksum = value * 2;
        byte valBA = (byte) ((valChecksum ^ 0x00) & 0xff);
        b[offset] = valBA;
        b[offset+1] = valBA;
        b[offset+2] = valBA;
        b[offset+3] = (byte) (((valChecksum) ^ 0x18) & 0xff);
    }

    private static long ByteArrayToLong(byte[] bytedata)
    {
        // Builds a little-endian unsigned number from bytes 0 to 3 only, with byte i weighted by
        // 2^(i*8). ID bytes past index 3 are ignored, the ID needs at least four bytes, and the
        // result lies between 0 and 4294967295.
        long longdata = bytedata[0] & 0xFF;
        for( int i=1; i<=3; i++)
        {
            longdata += ((long)(bytedata[i] & 0xFF) * (long)Math.pow(2,(i*8)));
        }
        return longdata;
    }
}
