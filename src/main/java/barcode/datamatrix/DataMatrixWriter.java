/*
 * Encodes a non-empty string in the DATA_MATRIX format and renders it at the requested size. The
 * method a checks its input, reads an optional shape hint and passes the contents through j_2.b,
 * k_2.l, i_2.c and an e_2 placement. It then calls buildMatrix, which interleaves the placed cells
 * with fixed lines and hands the grid to scaleMatrix.
 */
package barcode.datamatrix;

import java.util.Map;

import na.c_2;
import na.g_2;

import qa.b_2;

import ta.e_2;
import ta.i_2;
import ta.j_2;
import ta.k_2;
import ta.l_2;

public final class DataMatrixWriter implements g_2 {
    // Scales the symbol by a whole factor and centers it in the requested size.
    private static b_2 scaleMatrix(za.b_2 bitMatrix, int width, int height) {
        int matrixWidth = bitMatrix.e();
        int matrixHeight = bitMatrix.d();
        int scaleX = Math.max(width, matrixWidth);
        int scaleY = Math.max(height, matrixHeight);
        // Taking the max first makes each quotient at least 1. Example: a 10x10 source in 35x25
        // gives scale min(3, 2) = 2, left (35-20)/2 = 7 and top (25-20)/2 = 2.
        int scale = Math.min(scaleX / matrixWidth, scaleY / matrixHeight);
        int left = (scaleX - matrixWidth * scale) / 2;
        int top = (scaleY - matrixHeight * scale) / 2;
        b_2 renderTarget = null;
        // If either requested side is smaller than the source, scale is already 1 and the output
        // is exactly the source size with no margin. A width or height of 0 ends up here.
        if (height < matrixHeight || width < matrixWidth) {
            width = matrixWidth;
            renderTarget = new b_2(width, matrixHeight);
            left = 0;
            top = 0;
        } else {
            renderTarget = new b_2(width, height);
        }
        renderTarget.b();

        int y = 0;
        // inputY and i step by scale in output coordinates while y and x count source cells, so
        // each cell where b returns 1 is passed to i with its offset position and scale as both
        // extents.
        for (int inputY = top; y < matrixHeight; inputY += scale) {

            int x = 0;
            for (int i = left; x < matrixWidth; i += scale) {
                if (bitMatrix.b(x, y) == 1) {
                    renderTarget.i(i, inputY, scale, scale);
                }
                x++;
            }

            y++;
        }

        return renderTarget;
    }

    // Lays out the data regions and surrounds each with its alignment patterns.
    private static b_2 buildMatrix(e_2 placement, k_2 symbolInfo, int width, int height) {
        int matrixWidth = symbolInfo.h();
        int matrixHeight = symbolInfo.g();
        za.b_2 matrix = new za.b_2(symbolInfo.j(), symbolInfo.i());
        int y = 0;

        // Output y and x advance apart from row and col because extra cells are inserted. With d =
        // 4, an 8-column row becomes true, four data cells, a cell that is true on even rows, then
        // the same again: 12 cells.
        for (int row = 0; row < matrixHeight; row++) {
            // Before each group of e data rows, a full line of j() cells is written, true at even
            // indexes.
            if (row % symbolInfo.e == 0) {
                int x = 0;

                for (int i = 0; i < symbolInfo.j(); i++) {
                    matrix.g(x, y, i % 2 == 0);
                    ++x;
                }

                ++y;
            }

            int x = 0;

            for (int col = 0; col < matrixWidth; col++) {
                if (col % symbolInfo.d == 0) {
                    matrix.g(x, y, true);
                    ++x;
                }

                matrix.g(x, y, placement.e(col, row));
                ++x;
                if (col % symbolInfo.d == symbolInfo.d - 1) {
                    matrix.g(x, y, row % 2 == 0);
                    ++x;
                }
            }

            ++y;
            // After the last row of each group of e rows, a full line of true cells closes the
            // group.
            if (row % symbolInfo.e == symbolInfo.e - 1) {
                x = 0;

                for (int i = 0; i < symbolInfo.j(); i++) {
                    matrix.g(x, y, true);
                    ++x;
                }

                ++y;
            }
        }

        return scaleMatrix(matrix, width, height);
    }

    @Override
    public b_2 a(String contents, na.a_2 format, int width, int height, Map hints) {
        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        } else if (format != na.a_2.DATA_MATRIX) {
            throw new IllegalArgumentException("Can only encode DATA_MATRIX, but got " + format);
        } else if (width >= 0 && height >= 0) {
            l_2 shape = l_2.FORCE_NONE;
            if (hints != null) {
                l_2 requestedShape = (l_2) hints.get(c_2.DATA_MATRIX_SHAPE);
                if (requestedShape != null) {
                    shape = requestedShape;
                }

                Object minimumSize = hints.get(c_2.MIN_SIZE);
                android.support.v4.media.session.a_2.a(minimumSize);
                Object maximumSize = hints.get(c_2.MAX_SIZE);
                android.support.v4.media.session.a_2.a(maximumSize);
            }

            String encodedCodewords = j_2.b(contents, shape, null, null);
            k_2 symbolInfo = k_2.l(encodedCodewords.length(), shape, null, null, true);
            String bits = i_2.c(encodedCodewords, symbolInfo);
            e_2 placement = new e_2(bits, symbolInfo.h(), symbolInfo.g());
            // h() runs on the placement before buildMatrix reads its cells through e(col, row).
            placement.h();
            return buildMatrix(placement, symbolInfo, width, height);
        } else {
            throw new IllegalArgumentException("Requested dimensions can't be negative: " + width + 'x' + height);
        }
    }
}
