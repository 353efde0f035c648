package com.welvador.abookalib;

import java.text.Collator;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Orders maps by their "createDate" string, newest first.
 */
final class CreateDateComparator implements Comparator {
    private final Collator collator;

    public CreateDateComparator() {
        collator = Collator.getInstance();
    }

    public final int compare(final Object first, final Object second) {
        return compareCreateDate((HashMap) first, (HashMap) second);
    }

    /**
     * Dates compare as strings, so they must share one fixed-width format. Equal dates give 0,
     * and a missing key or any exception gives 1.
     */
    private static int compareCreateDate(final HashMap first, final HashMap second) {
        int result = 1;
        try {
            final String date1 = first.get("createDate").toString();
            final String date2 = second.get("createDate").toString();

            // 날짜 큰게 제일 위로 가야함.. date1, date2를 비교해서 date1이 크면 파라미터 순서를 1, 2로 주면 -1을 리턴해야함.

            result = Integer.signum(date2.compareTo(date1));
        } catch (Exception e) {
        }
        return result;
    }
}
