package com.dradera.oa.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Combinations implements Iterator<List<String>>{

    final List<List<String>> elements;
    final int[] indices;

    public Combinations(List<List<String>> elements){
        this.elements = elements;
        this.indices = new int[elements.size()];
    }

    public boolean hasNext(){
        return indices[0] < elements.get(0).size();
    }

    public List<String> next(){
        List<String> next = new ArrayList<>(indices.length);
        for (int i = 0; i < indices.length; i++){
            next.add(elements.get(i).get(indices[i]));
        }
        for (int i = indices.length - 1; i >= 0; i--){
            if (++indices[i] >= elements.get(i).size() && i > 0) {
                indices[i] %= elements.get(i).size();
            } else
                break;
        }
        return next;
    }

}
