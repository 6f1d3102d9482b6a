/*
 * Holds small standalone algorithm routines. One is a KMP substring search that builds its
 * fallback table first, one is a sieve that prints the primes up to 1000, and one fills a 0-1
 * knapsack table. main runs only the KMP search, on fixed strings, and prints the index it
 * returns.
 */
package com.duanqu.qupai.media;

import java.util.Arrays;

public class Test {
    public static void main(String[] args) {
        String target = "abs bcvgdhf sddsskjjv dff  d   v  vvsddd";
        String pattern = "ddsskj";
        int found = kmpMatch(target,pattern);

        System.out.println(found);

    }

    /*
      字符串匹配算法
     */
    private static int kmpMatch(CharSequence target,CharSequence pattern) {
        // next[j] tells where in the pattern to resume after a mismatch at pattern position j, so
        // i never moves backward and the scan stays linear in the target length.
        int[] next = findNextArray(pattern);
        int start = -1;
        int i = 0,j = 0;
        int tLen = target.length();
        int pLen = pattern.length();

        while(i < tLen && j < pLen){
            System.out.println(i+" : "+j);

            // j == -1 means even the first pattern character failed (next[0] is -1), so both
            // indexes advance: i moves past the mismatching target character and j becomes 0.
            if(j==-1 || target.charAt(i) == pattern.charAt(j)){
                i++;
                j++;
                // Once j reaches pLen the loop condition fails, so only the first match is
                // recorded; a match ending at i = 20 with pLen 6 gives start 14.
                if(j == pLen)
                    start = i-j;
            } else {
                System.out.println(j+"---"+next[j]);
                j = next[j];
            }
        }

        // Stays -1 when the whole target is scanned without a full match.
        return start;
    }

    /*
     * 字符寻找next数组
     */
    private static int[] findNextArray(CharSequence pattern) {
        int pLen = pattern.length();
        int[] next = new int[pLen];

        // k is the length of the longest proper prefix of pattern[0..i-1] that is also its suffix,
        // with -1 as the sentinel for "no prefix".
        int i = 0,k = -1;
        next[0] = -1;
        while(i < pLen -1) {
            if(k==-1 || pattern.charAt(i) == pattern.charAt(k)) {
                ++i;
                ++k;
                // If the character at i equals the one at k, falling back to k would repeat a
                // comparison that must fail, so next[i] inherits next[k] instead.
                if(pattern.charAt(i) != pattern.charAt(k)) {
                    next[i] = k;
                }else {
                    next[i] = next[k];
                }
                System.out.println(k);
            }else {
                k = next[k];
            }
        }

        return next;
    }

    /**
     * 填充素数表
     */
    private static void eraPrime() {
        int[] primes = new int[1001]; //表示1001个数字,primes[1],primes[2],primes[3]...primes[1000]
        //初始化表示
        for (int i = 2; i < 1001; i++) {
            primes[i] = 1; //表示i是质数
        }
        // Sieving only needs i up to 31, since any composite up to 1000 has a factor whose square
        // is at most 1000.
        for (int i = 2; i * i < 1001; i++) {
            if (primes[i] == 1) {
                // j starts at 2i so i itself keeps its mark, and every later number is tested for
                // divisibility by i.
                for (int j = i * 2; j < 1001; j++) {
                    if (primes[j] != 0) {
                        if (j % i == 0)
                            primes[j] = 0;
                    }
                }
            }
        }
        //打印素数
        for (int i = 0; i < 1001; i++) {
            if (primes[i] == 1)
                System.out.println(i);
        }
    }

    /*
     动态规划 0-1背包
     */
    private static void zeroOnePack() {
        int[] weight = {2,2,6,5,4};
        int[] value = {6,3,5,4,6};
        int maxWeight = 10;
        // Columns run from 0 to maxWeight, so a capacity of exactly 10 is included.
        int[][] max = new int[weight.length][maxWeight + 1];
        //初始化
        for (int[] row : max) {
            Arrays.fill(row, 0);
        }

        //遍历数组过程
        for(int i =  0;i<weight.length;i++) {
            for(int j=0; j<=maxWeight; j++) {
                if(i == 0) {
                    //只有第一个项目,放得下时最大价值为它的价值,否则为0
                    max[i][j] = j >= weight[i] ? value[i] : 0;
                } else if (j == 0) {
                    //背包最大值为0
                    max[i][j] = 0;
                } else {
                    //上一个最大值
                    int tmp_max = 0;
                    // The check uses < 0, so an item whose weight equals the capacity j is
                    // treated as fitting.
                    if(j - weight[i] < 0) {
                        tmp_max = max[i-1][j];
                        max[i][j] = tmp_max;
                    } else {
                        // Taking item i adds its value to the best fill of the remaining capacity;
                        // for i=1 and j=4 this gives max[0][2]+3 = 9, which beats max[0][4] = 6.
                        tmp_max = max[i-1][j-weight[i]] + value[i];
                        max[i][j] = Math.max(max[i-1][j],tmp_max);
                    }
                }

            }

        }

    }


}
