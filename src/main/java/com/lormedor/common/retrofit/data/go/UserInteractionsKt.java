/*
 * Keeps the vote type values, 1 for upvote and -1 for downvote, in static fields that callers read
 * and may overwrite through the setters.
 */
package com.lormedor.common.retrofit.data.go;

public final class UserInteractionsKt {
    private static int TypeUpvote = 1;
    private static int TypeDownvote = -1;

    public static final int getTypeDownvote() {
        return TypeDownvote;
    }

    public static final void setTypeDownvote(int value) {
        TypeDownvote = value;
    }

    public static final int getTypeUpvote() {
        return TypeUpvote;
    }

    public static final void setTypeUpvote(int value) {
        TypeUpvote = value;
    }
}
