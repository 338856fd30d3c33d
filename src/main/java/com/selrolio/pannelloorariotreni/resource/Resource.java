/*
 * An immutable holder of a status and data, built through the shared FACTORY instance, whose
 * private constructor prevents other factories. error yields ERROR with null data, and success
 * yields SUCCESS with the given data, which may itself be null.
 */
package com.selrolio.pannelloorariotreni.resource;

public final class Resource<T> {

    public static final Factory FACTORY = new Factory();

    private final Status status;
    private final T data;

    private Resource(Status status, T data, Exception error) {
        this.status = status;
        this.data = data;
    }

    public final T getData(){
        return data;
    }

    public final Status getStatus(){
        return status;
    }

    public enum Status {SUCCESS, ERROR, LOADING}

    public static final class Factory {
        private Factory(){}

        public final <T> Resource<T> error(Exception error){
            return new Resource<>(Status.ERROR, null, error);
        }

        public final <T> Resource<T> success(T data){
            return new Resource<>(Status.SUCCESS, data, null);
        }
    }

}
