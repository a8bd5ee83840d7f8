/*
 * Mutable holder of one card slot's x, y, z elevation and rotation in degrees, which
 * CardItem.updateCardLayoutParams applies to a view. z is an int and is widened to float when
 * applied.
 */
package com.calrolix.ironcard.entity;

public class CardLayoutParams {
    private float vX;
    private float vY;
    private int vZ;
    private float vRotation;

    public CardLayoutParams(float vX, float vY, int vZ, float vRotation) {
        this.vX = vX;
        this.vY = vY;
        this.vZ = vZ;
        this.vRotation = vRotation;
    }

    public float getvX() {
        return vX;
    }

    public float getvY() {
        return vY;
    }

    public int getvZ() {
        return vZ;
    }

    public float getvRotation() {
        return vRotation;
    }

    public void setvX(float vX) {
        this.vX = vX;
    }

    public void setvY(float vY) {
        this.vY = vY;
    }

    public void setvZ(int vZ) {
        this.vZ = vZ;
    }

    public void setvRotation(float vRotation) {
        this.vRotation = vRotation;
    }
}
