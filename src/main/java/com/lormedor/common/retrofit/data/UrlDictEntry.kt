package com.lormedor.common.retrofit.data

class UrlDictEntry(var pre: String = "", var suf: String = "", var imageSizes: MutableSet<Int> = HashSet(6)) {

    private var bestDifference = Int.MAX_VALUE

    /**
     * Returns an exact match if one exists, otherwise the closest listed size, or "100" when the
     * set is empty. For 200 with sizes 100, 300, 250, the answer is "250".
     */
    fun getBestSize(imageSize: Int): String {
        if (imageSizes.contains(imageSize)) {
            return imageSize.toString()
        } else {
            // Reset on every call because the field outlives the call.
            bestDifference = Int.MAX_VALUE
            var bestSize = 100
            for (sizeOption in imageSizes) {
                val difference = Math.abs(sizeOption - imageSize)
                if (difference < bestDifference) {
                    bestDifference = difference
                    bestSize = sizeOption
                }
            }
            return bestSize.toString()
        }
    }
}
