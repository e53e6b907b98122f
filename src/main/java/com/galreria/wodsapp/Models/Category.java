package com.galreria.wodsapp.Models;

/**
 * A post category as Storage.categories keeps it.
 */
public class Category {

    private String id;
    private String name;
}
