/*
 * Base for models keyed by an integer id column; equality and hashing depend only on the concrete
 * class and the id.
 */
package com.qualevio.hempelcd.data;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;

import lombok.ToString;

@ToString
public abstract class IdModelImpl extends DatabaseModel implements IdModel{


	/**
	 * allowGeneratedIdInsert keeps a nonzero id supplied from the server on insert, while 0 lets
	 * the database generate one.
	 */
	@DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
	@Expose
	public int id;

    public int getId() {
		return id;
	}
	
    public IdModelImpl(){
    	
    }

    @SuppressWarnings({"SimplifiableIfStatement", "EqualsWhichDoesntCheckParameterClass"})
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        IdModelImpl idModel = (IdModelImpl) o;

        if (id != idModel.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
