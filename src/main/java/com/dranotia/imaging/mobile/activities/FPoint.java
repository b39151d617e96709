/*
 * Holds a float x,y pair and converts point sets between three forms: FPoint or Point arrays, flat
 * interleaved arrays (x0,y0,x1,y1,...), and comma-separated strings. The array and string helpers
 * log and return null for null or too-short input instead of throwing, so callers must check the
 * result. rotate works on normalized coordinates in 0..1 and turns a point by quarter turns inside
 * the unit square; ImageUtilities uses it to re-orient crop corners.
 */
package com.dranotia.imaging.mobile.activities;

import android.graphics.Point;
import android.util.Log;

/** FPoint stores a single location where all of the fields are set in floats. */
public class FPoint
{
    public float x, y;
    private static String TAG = "FPoint";

    /** Initialize an FPoint at position X and Y. */

    public FPoint( float X, float Y )
    {
        x = X;
        y = Y;
    }

    /** Initialize an FPoint at position 'point'. Use this to convert integer Point types to FPoint. */

    public FPoint( Point point )
    {
        x = point.x;
        y = point.y;
    }

    /**
     * Rotate the 'inpt' coordinates and return the new coordinates.<br>
     * This is the normalized rotation where the arguments are always in the range of 0 to 1.
     * 
     * @param inpt - The location to rotate
     * @param angle - The rotation angle in degrees; 90, 180 and 270 rotate, any other value copies the point
     * @return - The re-oriented point
     */

    static public FPoint rotate( FPoint inpt, int angle )
    {
        // Each case keeps the point inside the unit square, e.g. (0.2, 0.3) becomes (0.3, 0.8) at
        // 90, (0.8, 0.7) at 180 and (0.7, 0.2) at 270.
        FPoint outpt;
        switch( angle )
        {
        case 90:
            outpt = new FPoint( inpt.y, 1 - inpt.x );
            break;
        case 180:
            outpt = new FPoint( 1 - inpt.x, 1 - inpt.y );
            break;
        case 270:
            outpt = new FPoint( 1 - inpt.y, inpt.x );
            break;
        default:
            outpt = new FPoint( inpt.x, inpt.y );
        }
        return outpt;
    }

    static public float[] toFloatArray( FPoint[] point_array )
    {
        String tag = TAG + ".fpointArrayToFloat()";
        float[] f = null;
        if( point_array != null )
        {
            if( point_array.length > 0 )
            {
                // Point i goes to slots 2i and 2i+1, so two points fill a four-element array.
                f = new float[point_array.length * 2];
                for( int i = 0; i < point_array.length; i++ )
                {
                    f[i * 2] = point_array[i].x;
                    f[i * 2 + 1] = point_array[i].y;
                }
            }
            else
                Log.i( tag, "Unable to convert to float array: point array is empty" );
        }
        else
            Log.e( tag, "Unable to convert to float array: point array is null" );
        return f;
    }

    static public int[] toIntArray( Point[] point_array )
    {
        String tag = TAG + ".pointArrayToInt()";
        int[] i = null;
        if( point_array != null )
        {
            if( point_array.length > 0 )
            {
                i = new int[point_array.length * 2];
                for( int index = 0; index < point_array.length; index++ )
                {
                    i[index * 2] = point_array[index].x;
                    i[index * 2 + 1] = point_array[index].y;
                }
            }
            else
                Log.i( tag, "Unable to convert to int array: point array is empty" );
        }
        else
            Log.e( tag, "Unable to convert to int array: point array is null" );
        return i;
    }

    static public Point[] toPointArray( int int_array[] )
    {
        String tag = TAG + ".intArrayToPoint()";
        Point[] point_array = null;
        if( int_array != null )
        {
            if( int_array.length >= 2 )
            {
                // Integer division drops an unpaired trailing value: five ints give two Points and
                // the fifth is ignored, while fewer than two give null.
                point_array = new Point[int_array.length / 2];
                for( int i = 0; i < point_array.length; i++ )
                point_array[i] = new Point( int_array[i * 2], int_array[i * 2 + 1] );
            }
            else
                Log.i( tag, "Unable to convert to Point array: array is empty" );
        }
        else
            Log.e( tag, "Unable to convert to Point array: array is null" );
        return point_array;
    }

    static public FPoint[] fromString( String charseq )
    {
        String tag = TAG + ".stringArrayToFPoint()";
        FPoint[] point_array = null;
        if( charseq != null )
        {
            // An empty string splits into one empty field, so it fails the even-count test below
            // and yields null rather than an empty array.
            String[] corners = charseq.split( "," );
            // Unlike the array converters, an odd number of values is rejected outright instead of
            // dropping the last one.
            if( corners.length > 0 && (corners.length & 1) == 0 )
            {
                point_array = new FPoint[corners.length / 2];
                for( int i = 0; i < point_array.length; i++ )
                {
                    // A field that isn't a number makes Float.valueOf throw NumberFormatException,
                    // which is not caught here.
                    Float aF = Float.valueOf( corners[i * 2] );
                    Float bF = Float.valueOf( corners[i * 2 + 1] );
                    point_array[i] = new FPoint( aF.floatValue(), bF.floatValue() );
                }
            }
            else
                Log.i( tag, "Unable to convert to FPoint array: array is empty or does not contain even number of floats" );
        }
        else
            Log.e( tag, "Unable to convert to FPoint array: array is null" );
        return point_array;
    }

    static public FPoint[] fromFloatArray( float[] corners )
    {
        String tag = TAG + ".floatArrayToFPoint()";
        FPoint[] point_array = null;
        if( corners != null )
        {
            if( corners.length >= 2 )
            {
                point_array = new FPoint[corners.length / 2];
                for( int i = 0; i < point_array.length; i++ )
                point_array[i] = new FPoint( corners[i * 2], corners[i * 2 + 1] );
            }
            else
                Log.i( tag, "Unable to convert to FPoint array: array is empty" );
        }
        else
            Log.e( tag, "Unable to convert to FPoint array: array is null" );
        return point_array;
    }

    /**
     * Produces the string form that fromString parses, e.g. points (0.5,0.25) and (1.0,0.0) give
     * "0.5,0.25,1.0,0.0"; an empty array gives "".
     */
    static public String join( FPoint[] pt_array )
    {
        StringBuilder ret_val = new StringBuilder();
        for( int i = 0; i < pt_array.length; i++ )
        {
            ret_val.append( pt_array[i].x );
            ret_val.append( "," );
            ret_val.append( pt_array[i].y );
            if( i + 1 < pt_array.length )
                ret_val.append( "," );
        }
        return ret_val.toString();
    }

    @Override
    public boolean equals( Object o )
    {
        boolean result = false;
        // Requires the exact same class, so a subclass instance with the same coordinates is not
        // equal.
        if( o.getClass() == this.getClass() )
            result = ((FPoint)o).x == x && ((FPoint)o).y == y;
        return result;
    }

    @Override
    public int hashCode()
    {
        // Mixes the raw bit patterns of both coordinates, using 31 as the multiplier for x.
        return 31 * Float.floatToIntBits( x ) + Float.floatToIntBits( y );
    }
}
