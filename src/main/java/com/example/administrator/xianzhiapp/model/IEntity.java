/*
 * Declares an empty interface that asks nothing of the types implementing it.
 */
package com.example.administrator.xianzhiapp.model;

public interface IEntity {

}
