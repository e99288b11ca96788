/*
 * Measures storage. It reports total and free bytes of the external storage volume through StatFs,
 * and the bytes used by the app-named folder under external storage, or under the app's files dir
 * when external storage is not mounted. The size getters also store their results in the public
 * fields, so those fields hold values only after the matching getter has run.
 */
package com.dranorel.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.dranorel.R;

import java.io.File;
import java.util.Stack;

public class ManageStorage {

        private Context mAct;
        public long blockSize;
        public long totalSize;
        public long availableSize;
        public long busySize;
        public long otgTotalSize = 0;
        public long personalTotalSize = 0;
        public int otg_default_size = 20;

        public ManageStorage(Context mAct) {
            this.mAct = mAct;
        }


        //Returns total memory --------
        public long getTotalSize() {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            blockSize = statFs.getBlockSize();
            // blockSize is a long, so the product is computed in long; for example, 1,000,000
            // blocks of 4096 bytes gives 4,096,000,000 bytes.
            totalSize = statFs.getBlockCount() * blockSize;
            return totalSize;
        }

        //Returns available memory --------
        public long getAvailableSize() {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            blockSize = statFs.getBlockSize();
            // Counts only blocks available to apps, which can be fewer than all free blocks.
            availableSize = statFs.getAvailableBlocks() * blockSize;
            return availableSize;
        }


        public long otgStorageSpace() {
            // The folder is named by the app_name string resource; the result is 0 when the folder
            // does not exist.
            File file = new File(getExtStoragePath(), mAct.getResources().getString(R.string.app_name));
            if(file.exists()){
                return dirSize(file);
            }else {
                return  0;
            }
        }

        protected File getExtStoragePath() {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return Environment.getExternalStorageDirectory();
            } else {
                return mAct.getFilesDir();
            }
        }

        /**
         * Walks the tree depth-first with an explicit stack instead of recursion, and sums the
         * lengths of plain files only, since directories add nothing themselves. A plain file
         * passed as folder yields 0.
         */
        public static long dirSize(File folder)
        {

            long foldersize = 0;

            Stack<File> stack = new Stack<File>();
            stack.clear();
            stack.push(folder);

            while(!stack.isEmpty())
            {
                File childFile = stack.pop();
                File[] files = childFile.listFiles();
                // listFiles returns null for unreadable directories or plain files
                if (files == null)
                {
                    continue;
                }

                for (int i = 0; i < files.length; i++)
                {
                    if(files[i].isDirectory())
                    {
                        stack.push(files[i]);
                    }
                    else
                    {
                        foldersize += files[i].length();
                    }
                }
            }
            return foldersize;
        }

    }
