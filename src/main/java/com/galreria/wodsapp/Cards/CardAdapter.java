/*
 * Contract for a source of indexed CardView items and their base elevation.
 */
package com.galreria.wodsapp.Cards;

import android.support.v7.widget.CardView;

public interface CardAdapter {

    int MAX_ELEVATION_FACTOR = 10;

    int getCount();

    float getBaseElevation();

    CardView getCardViewAt(int position);
}
