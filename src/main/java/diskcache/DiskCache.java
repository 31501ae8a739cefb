/*
 * File-system operations a disk cache uses to read, write, move, remove, size and check entries,
 * plus directory creation, with DEFAULT as a shared DefaultDiskCache instance.
 */
package diskcache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import streams.Snapshot;
import streams.Editor;

public interface DiskCache {

    final DefaultDiskCache DEFAULT = new DefaultDiskCache();
 
    Snapshot getSnapshot(File file) throws FileNotFoundException;
    
    Editor getEdit(File file) throws FileNotFoundException;

    void remove(File file) throws IOException;
    
    boolean exists(File file);

    void move(File from, File to) throws IOException;

    void makeDirs(File dir) throws IOException;
    
    Editor openForWrite(File file) throws FileNotFoundException;

    long size(File file);
    
}
