/*
 * Reads a few device values from a text file at the root of external storage, whose name is built
 * at run time by coverLang from a hex list. The constructor does all the work: it finds the file,
 * sets the presence flag, reads lines by position and fills seven string fields, and the getters
 * only report them. A getter returns null when its value is empty, so callers can tell an unset
 * value from a real one. The private static helpers make up coverLang's steps: parse hex to ints,
 * offset each, narrow to bytes, then reorder in place.
 */
package com.sec.android.app.samsungapps.vlibrary.concreteloader;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class SaconfigInfoLoader {

    /**
     * Set to true as soon as the file is found and before any reading, so it stays true even if
     * reading fails later.
     */
    private boolean 										mIsSaconfig = false;
    /**
     * Each value field starts as the empty string, which its getter turns into null, and keeps
     * that default when the file has fewer lines than the field's position.
     */
    private String                                          mIMEI = "";
    private String                                          mMCC = "";
    private String                                          mMNC = "";
    private String                                          mModel = "";
    private String                                          mCSC = "";
    private String                                          mODCVersion = "";
    private String                                          mAPILevel = "";

    /**
     * Largest line index read: the loop runs for indexes 0 through 45, so at most 46 lines are
     * read and any later lines are ignored.
     */
    static int 						MAX_CONFIG_COUNT = 45;

    public SaconfigInfoLoader() {

        // The file name is produced by coverLang instead of a literal, and its text depends on the
        // platform default charset used when coverLang builds its String.
        String fileName = coverLang("78,66,68,74,73,6b,6e,6c,33,6e,73,6e,");
        String path = "";
        try {
            // If the canonical path throws, the fixed fallback path is used instead and the
            // IOException is only printed.
            path = Environment.getExternalStorageDirectory().getCanonicalPath();
        }catch (IOException e) {
            path = "/sdcard";
            e.printStackTrace();
        }
        File file = new File(path, fileName);
        if(file.exists()) {

            mIsSaconfig = true;

            try {
                BufferedReader bufReader = new BufferedReader(new FileReader(file));
                String str;
                // Zero-based line position; it picks which field, if any, the current line fills.
                int i=0;
                do {
                    str = bufReader.readLine();
                    if (str == null) {
                        break;
                    }
                    if (str.length() < 0) {
                        break;
                    }
                    String temp = str.trim();

                    // With no '=' on the line, indexOf returns -1, so the substring starts at 0
                    // and the whole trimmed line becomes the value; for "a = b" the index is 2 and
                    // the value trims down to "b".
                    int index = temp.indexOf("=");

                    String temp2 = (String) temp.subSequence(index + 1, temp.length());
                    temp2 = temp2.trim();
                    // Each value is taken by its line position in the file.
                    switch (i)
                    {
                        case 9:
                            mIMEI = temp2;
                            break;
                        case 10:
                            mMCC = temp2;
                            break;
                        case 11:
                            mMNC = temp2;
                            break;
                        case 12:
                            mModel = temp2;
                            break;
                        case 13:
                            mCSC = temp2;
                            break;
                        case 14:
                            mODCVersion = temp2;
                            break;
                        case 15:
                            mAPILevel = temp2;
                            break;
                        default:
                            break;
                    }

                    // Incremented after every line, including lines that fill nothing, so
                    // positions count raw lines, blank ones too.
                    i++;
                } while (i <= MAX_CONFIG_COUNT);

                bufReader.close();
            } catch (FileNotFoundException e) {
                // Reading errors are printed and swallowed by these catches; fields filled before
                // the failure keep their values and the constructor still finishes normally.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Turns a comma-separated list of hex numbers into a String: each number is parsed in base 16,
     * lowered by 5, narrowed to a byte, then the bytes go through swapCharacterArray, on both
     * halves when the count is even and then on the whole array. String.split drops a trailing
     * empty element, so a final comma adds no number; a token that is not valid hex throws
     * NumberFormatException.
     */
    private String coverLang(String encryptString) {
        String returnString ="";
        String[] splitedDecryptableString = encryptString.split(",");

        int[] decryptableIntArray = new int[splitedDecryptableString.length];

        for(int i=0 ; i < splitedDecryptableString.length ; i++) {
            decryptableIntArray[i] = Integer.parseInt(splitedDecryptableString[i], 16);
        }

        //shift five decrease
        byte[] decryptableByteArray = intArrayToByteArray(shuffleIntArray(decryptableIntArray, -5));
        //divide two word. swap in every word
        if(decryptableByteArray.length % 2 == 0) {

            //swap after half
            decryptableByteArray = swapCharacterArray(decryptableByteArray, decryptableByteArray.length/2, decryptableByteArray.length-1);

            //swap before half
            decryptableByteArray = swapCharacterArray(decryptableByteArray, 0, (decryptableByteArray.length/2-1));
        }

        // swap all list
        decryptableByteArray = swapCharacterArray(decryptableByteArray, 0, decryptableByteArray.length);

        // Bytes are decoded with the platform default charset.
        returnString = new String(decryptableByteArray);

        return returnString;
    }

    /**
     * Reports whether the file existed when this instance was built; it does not check again.
     */
    public boolean isExistSaconfig() {
        return mIsSaconfig;
    }

    /**
     * Value read from line position 9, or null when it is empty or only whitespace.
     */
    public String getIMEI() {
        if ( true != ("".equals(mIMEI.trim())) ) {
        	return mIMEI;
        } else {
        	return null;
        }
    }

    /**
     * Line position 10; null when blank.
     */
    public String getMCC() {

        if(true != ("".equals(mMCC.trim()))) {
            return mMCC;
        }else {
            return null;
        }

    }

    /**
     * Line position 11; null when blank.
     */
    public String getMNC() {

        if(true != ("".equals(mMNC.trim()))) {
            return mMNC;
        }else {
            return null;
        }

    }

    /**
     * Line position 12; null when blank.
     */
    public String getModelName() {
        if(true != ("".equals(mModel.trim()))) {
            return mModel;
        }else {
            return null;
        }
    }

    /**
     * Line position 13; null when blank.
     */
    public String getCSC() {
        if(true != ("".equals(mCSC.trim()))) {
            return mCSC;
        }else {
            return null;
        }
    }

    /**
     * Line position 14; null when blank.
     */
    public String getODCVersion() {
        if(true != ("".equals(mODCVersion.trim()))) {
            return mODCVersion;
        }else {
            return null;
        }
    }

    /**
     * Line position 15; unlike the other getters this uses TextUtils.isEmpty without trimming, but
     * values are already trimmed when read, so a blank line still gives null.
     */
    public String getOpenAPIVersion() {
        if(!TextUtils.isEmpty(mAPILevel)) {
            return mAPILevel;
        }else {
            return null;
        }
    }

    /**
     * Keeps only the low 8 bits of each int: 300 becomes 44, and 200 becomes -56 as a signed byte.
     */
    private static byte[] intArrayToByteArray(int[] inputIntArray) {
        byte[] outputByteArray = new byte[inputIntArray.length];
        for(int i=0 ; i<inputIntArray.length ; i++) {
            outputByteArray[i] = (byte)inputIntArray[i];
        }
        return outputByteArray;
    }

    /**
     * Adds suffleNumber to every element in a new array and leaves the input unchanged; with -5,
     * an element 10 becomes 5.
     */
    private static int[] shuffleIntArray(int[] inputIntArray, int suffleNumber) {
        int[] outputIntArray = new int[inputIntArray.length];
        for(int i=0 ; i<inputIntArray.length ; i++){
            outputIntArray[i] = inputIntArray[i]+suffleNumber;
        }
        return outputIntArray;
    }

    /**
     * Changes the given array in place and returns that same array. It acts only when
     * swapStartPoint is above 0, swapEndPoint is below the length and end is greater than start;
     * otherwise the array comes back unchanged. For length 6, start 3 and end 5: at i=0 positions
     * 3 and 5 trade places, at i=1 position 4 swaps with itself, so only 3 and 5 change.
     */
    private static byte[] swapCharacterArray(byte[] inputCharArray, int swapStartPoint, int swapEndPoint)
    {
        byte temp;
        int stringLength = inputCharArray.length;
        if(swapStartPoint>0 && swapEndPoint<stringLength) {
            if(swapEndPoint>swapStartPoint) {
                for(int i=0 ; i<swapEndPoint-swapStartPoint ; i++) {
                    temp = inputCharArray[i+swapStartPoint];
                    inputCharArray[i+swapStartPoint] = inputCharArray[swapEndPoint-i];
                    inputCharArray[swapEndPoint-i] = temp;
                }
            }
        }
        return inputCharArray;
    }
}
