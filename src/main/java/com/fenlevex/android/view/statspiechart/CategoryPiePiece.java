/*
 * Holds one pie slice's label, image resource, color and raw ratio; relativeRatio equals the raw
 * ratio until calculateRelativeRatio turns it into a share of a total.
 */
package com.fenlevex.android.view.statspiechart;

public class CategoryPiePiece
{
    public String name;
    public int imageRes;
    public float ratio, relativeRatio;
    public int color;

    public CategoryPiePiece(String name, int imageRes, float ratio, int color)
    {
        this.name = name;
        this.imageRes = imageRes;
        this.ratio = ratio;
        this.relativeRatio = ratio;
        this.color = color;
    }

    public void calculateRelativeRatio(float totalRatio)
    {
        // A zero total yields NaN for a zero ratio and infinity otherwise.
        this.relativeRatio = this.ratio / totalRatio;
    }
}
