/*
 * Samples /proc/stat and reports the total CPU busy percentage between samples. The static update
 * opens the file, parses it and closes it; only the first, aggregate cpu line feeds the shared
 * mCpuInfoTotal instance, whose own update compares counters with the previous sample.
 * getTotalCpuUsage and toString read that shared result, so getTotalCpuUsage gives 0 until update
 * has run, and afterwards reflects the interval since the prior call.
 */
package com.sb.sdk.aeroprobe.models;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/********************************************************************
 * Class model for total CPU usage, read from /proc/stat.
 * cpu value in Percentage
**/

public class ApCpuDetailsInfoModel
{
    private int mUsage = 0;
    private long mLastTotal = 0;
    private long mLastIdle = 0;
    private String cpu;
    /**
     * Shared across all instances and created on the first parsed aggregate line; the static
     * reader and toString both use it.
     */
    private static ApCpuDetailsInfoModel mCpuInfoTotal = null;
    private static RandomAccessFile statFile = null;

    public String getCpu()
    {
        return cpu;
    }

    public void setCpu(String cpu)
    {
        this.cpu = cpu;
    }
    private static void createCpuInfo(int cpuLine, String[] cpuParts)
    {
        // only the aggregate "cpu" line (first line) is tracked
        if (cpuLine == -1)
        {
            if(mCpuInfoTotal == null)
            {
                mCpuInfoTotal = new ApCpuDetailsInfoModel();
            }
            mCpuInfoTotal.update(cpuParts);
        }
    }

    private static void parseCpuLine(int cpuLine, String currentCpuLine)
    {
        if (currentCpuLine != null && currentCpuLine.length() > 0)
        {
            // Splitting on runs of spaces collapses the double space after the cpu label, so
            // columns land at fixed indexes.
            String[] cpuParts = currentCpuLine.split("[ ]+");
            if (cpuParts[0].indexOf("cpu") != -1)
            {
                createCpuInfo(cpuLine, cpuParts);
            }
        }
    }

    //-----------------------------------------------------
    @Override
    public String toString()
    {
        StringBuilder strBuf = new StringBuilder();
        //add the total
        if(mCpuInfoTotal != null)
        {
            strBuf.append("Cpu Total : ");
            strBuf.append(mCpuInfoTotal.getUsage());
            strBuf.append("%");
        }
        return  strBuf.toString();
    }
    //-----------------------------------------------------

    public static int getTotalCpuUsage()
    {
        if(mCpuInfoTotal != null)
        {
            return (mCpuInfoTotal.getUsage());
        }
        else
        {
            return 0;
        }
    }
    //-----------------------------------------------------

    /*  method to open the file in read random access mode */
    private static void createFile() throws FileNotFoundException
    {
        statFile = new RandomAccessFile("/proc/stat", "r");
    }

    private static void parseFile()
    {
        String currCpuLine;
        // Starts at -1 and is incremented after each line, so only the first line read reaches
        // createCpuInfo with -1; the final null from end of file is passed on and ignored by
        // parseCpuLine.
        int cpuLine = -1;
        if (statFile != null)
        {
            try
            {
                statFile.seek(0L);
                do
                {
                    currCpuLine = statFile.readLine();
                    parseCpuLine(cpuLine, currCpuLine);
                    cpuLine += 1;
                }
                while (currCpuLine != null);
            }
            catch (IOException e)
            {
                Log.e(" CpuUtilisationReader", "Ops: " + e);
            }
        }
    }

    private static void closeFile() throws IOException
    {
        if(statFile != null)
            statFile.close();
    }

    public static void update()
    {
        try {
            createFile();
            parseFile();
            closeFile();
        } catch (FileNotFoundException e) {
            statFile = null;
            Log.e("CpuUtilisationReader", "cannot open /proc/stat: " + e);
        } catch (IOException e) {
            Log.e("CpuUtilisationReader", "cannot close /proc/stat: " + e);
        }
    }
    private int getUsage()
    {
        return mUsage;
    }

//----------------------------------------------------------------------
    public void update(String[] cpuParts) {
        // Index 4 is the idle column after the label, user, nice and system values.
        long idle = Long.parseLong(cpuParts[4], 10);
        long total = 0;
        boolean firstTotal = true;
        // skip the "cpu" label, sum all time columns
        for (String t : cpuParts)
        {
            if (!firstTotal)
            {
                total += Long.parseLong(t, 10);
            }
            else
            {
                firstTotal = false;
            }
        }
        long diffIdle = (idle - mLastIdle);
        long diffTotal = (total - mLastTotal);
        // Busy share of elapsed time: with previous totals 1000 and idle 800, a new line summing
        // 1500 with idle 1100 gives (500 - 300) / 500 * 100 = 40. On the first sample the previous
        // values are 0, so the result covers time since boot; if the total did not change, 0/0
        // gives NaN, which the int cast turns into 0.
        int usage = (int) ((float) (diffTotal - diffIdle) / diffTotal * 100f);
        mUsage = usage;
        mLastTotal = total;
        mLastIdle = idle;
    }

}
