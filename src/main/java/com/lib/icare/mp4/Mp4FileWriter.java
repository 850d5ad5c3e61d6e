/*
 * Writes byte chunks to one file through a buffered stream. open replaces any existing file at the
 * path, write appends each chunk, and close releases both streams. Failures are printed and not
 * passed on, so a failed open leaves writes with nothing to write to.
 */
package com.lib.icare.mp4;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Mp4FileWriter {
    private File file=null;
    private FileOutputStream fileStream=null;
    private BufferedOutputStream bufferedStream=null;
    public Mp4FileWriter(){
    }
    public void open(String url){
        try {
            file=new File(url);
            // Deleting first means the append-mode stream below starts an empty file instead of
            // extending an old one.
            if (file.exists()){
                file.delete();
            }
            fileStream=new FileOutputStream(file,true);
            bufferedStream=new BufferedOutputStream(fileStream);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void write(byte[] data){
        try {
            // Calls made before a successful open do nothing.
            if (bufferedStream!=null) {
                bufferedStream.write(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void close(){
        if (bufferedStream!=null){
            try {
                // Closing the buffered stream flushes pending bytes and also closes fileStream, so
                // the second close below has nothing left to release.
                bufferedStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (fileStream!=null){
            try {
                fileStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        file=null;
    }
}
