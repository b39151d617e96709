/*
 * Scores a matrix of cells under four mask penalty rules and tells, for each of eight mask
 * patterns, whether a cell is flipped. The rule methods only read the matrix array, indexed [y][x]
 * with 1 for a dark cell, and return independent scores that a caller can add up to compare masks.
 */
package com.google.zxing.h.c;

import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.QRCode;

final class MaskUtil {
   private MaskUtil() {
   }

   // Sum of the run penalties over rows and over columns.
   static int applyMaskPenaltyRule1(ByteMatrix matrix) {
      return applyMaskPenaltyRule1Internal(matrix, true) + applyMaskPenaltyRule1Internal(matrix, false);
   }

   // Penalizes runs of five or more equal cells: 3 for the fifth cell, 1 for each further one.
   private static int applyMaskPenaltyRule1Internal(ByteMatrix matrix, boolean isHorizontal) {
      // lastValue is not reset per row, yet runs never join across rows: the counter restarts at
      // 0, so the first cell of a row leaves it at 1 either way.
      byte lastValue = -1;
      int firstDimension = isHorizontal?matrix.getHeight():matrix.getWidth();
      int secondDimension = isHorizontal?matrix.getWidth():matrix.getHeight();
      byte[][] array = matrix.getArray();
      int result = 0;

      for(int i = 0; i < firstDimension; ++i) {
         int numSameBitCells = 0;

         for(int j = 0; j < secondDimension; ++j) {
            // The vertical pass swaps the indices so that i walks columns and j walks down one
            // column.
            byte value = isHorizontal?array[i][j]:array[j][i];
            if(value == lastValue) {
               ++numSameBitCells;
               // A run of 7 equal cells counts 5, 6 and 7 here and scores 3 + 1 + 1 = 5; a run of
               // 4 scores nothing.
               if(numSameBitCells == 5) {
                  result += 3;
               } else if(numSameBitCells > 5) {
                  ++result;
               }
            } else {
               numSameBitCells = 1;
               lastValue = value;
            }
         }
      }

      return result;
   }

   // Whether the given mask pattern flips the cell at (x, y).
   static boolean getDataMaskBit(int maskPattern, int x, int y) {
      if(!QRCode.isValidMaskPattern(maskPattern)) {
         throw new IllegalArgumentException("Invalid mask pattern");
      } else {
         int intermediate;
         switch(maskPattern) {
         case 0:
            // Since + binds tighter than &, this is (y + x) & 1, and the same grouping holds in
            // cases 4, 6 and 7.
            intermediate = y + x & 1;
            break;
         case 1:
            intermediate = y & 1;
            break;
         case 2:
            intermediate = x % 3;
            break;
         case 3:
            intermediate = (y + x) % 3;
            break;
         case 4:
            intermediate = ((y >>> 1) + x / 3 & 1);
            break;
         case 5:
            int temp = y * x;
            // Zero only when the product is both even and a multiple of 3: x = 2, y = 3 gives 6
            // and a flipped cell, while x = 1, y = 1 gives 1 + 1 = 2 and none.
            intermediate = (temp & 1) + temp % 3;
            break;
         case 6:
            int temp1 = y * x;
            intermediate = ((temp1 & 1) + temp1 % 3 & 1);
            break;
         case 7:
            intermediate = ((y * x % 3 + (y + x & 1)) & 1);
            break;
         default:
            throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
         }

         return intermediate == 0;
      }
   }

   // Penalizes every 2x2 block of equal cells.
   static int applyMaskPenaltyRule2(ByteMatrix matrix) {
      int result = 0;
      byte[][] array = matrix.getArray();
      int width = matrix.getWidth();
      int height = matrix.getHeight();

      // Both loops stop one short so the 2x2 window stays inside; overlapping blocks count
      // separately, so a 3x3 area of one value scores 4 * 3 = 12.
      for(int y = 0; y < height - 1; ++y) {
         for(int x = 0; x < width - 1; ++x) {
            byte value = array[y][x];
            if(value == array[y][x + 1] && value == array[y + 1][x] && value == array[y + 1][x + 1]) {
               result += 3;
            }
         }
      }

      return result;
   }

   // Penalizes 1:1:3:1:1 finder-like patterns bordered by four light cells.
   static int applyMaskPenaltyRule3(ByteMatrix matrix) {
      int result = 0;
      byte[][] array = matrix.getArray();
      int width = matrix.getWidth();
      int height = matrix.getHeight();

      for(int y = 0; y < height; ++y) {
         for(int x = 0; x < width; ++x) {
            // Inside the outer parentheses && binds tighter than ||, so the seven-cell pattern
            // needs four light cells right after it or right before it; each bound check comes
            // before the indices it guards.
            if(x + 6 < width && array[y][x] == 1 && array[y][x + 1] == 0 && array[y][x + 2] == 1 && array[y][x + 3] == 1 && array[y][x + 4] == 1 && array[y][x + 5] == 0 && array[y][x + 6] == 1 && (x + 10 < width && array[y][x + 7] == 0 && array[y][x + 8] == 0 && array[y][x + 9] == 0 && array[y][x + 10] == 0 || x - 4 >= 0 && array[y][x - 1] == 0 && array[y][x - 2] == 0 && array[y][x - 3] == 0 && array[y][x - 4] == 0)) {
               result += 40;
            }

            if(y + 6 < height && array[y][x] == 1 && array[y + 1][x] == 0 && array[y + 2][x] == 1 && array[y + 3][x] == 1 && array[y + 4][x] == 1 && array[y + 5][x] == 0 && array[y + 6][x] == 1 && (y + 10 < height && array[y + 7][x] == 0 && array[y + 8][x] == 0 && array[y + 9][x] == 0 && array[y + 10][x] == 0 || y - 4 >= 0 && array[y - 1][x] == 0 && array[y - 2][x] == 0 && array[y - 3][x] == 0 && array[y - 4][x] == 0)) {
               result += 40;
            }
         }
      }

      return result;
   }

   // Penalizes deviation of the dark-cell share from 50%, 10 points per 5% step.
   static int applyMaskPenaltyRule4(ByteMatrix matrix) {
      byte[][] array = matrix.getArray();
      int width = matrix.getWidth();
      int height = matrix.getHeight();
      int darkCount = 0;

      for(int y = 0; y < height; ++y) {
         for(int x = 0; x < width; ++x) {
            if(array[y][x] == 1) {
               ++darkCount;
            }
         }
      }

      // For 250 dark cells of 441 the share is 56.69, minus 50 is 6.69, the cast truncates to 6,
      // and 6 / 5 * 10 gives 10. An empty matrix divides 0.0 by 0, giving NaN, which the cast
      // turns into 0.
      int temp = (int)((double)darkCount / (matrix.getHeight() * matrix.getWidth()) * 100.0D - 50.0D);
      return Math.abs(temp) / 5 * 10;
   }
}
