/*
 * Like LazyAdapter, builds a loader and immediately requests one image per exercise of the plan
 * into one shared button, but it uses ImageLoaderExeImages. It only requests images for the four
 * exercise classes it recognises. The constructor's final call to getImagesOfExercises walks the
 * plan by index and maps each exercise's simple class name to a folder. It passes every resulting
 * URL, together with the exercise and the button, to DisplayImage.
 */
package com.belvidex.AcademiaCorpoMente.lazyImages;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageButton;

import com.belvidex.AcademiaCorpoMente.library.ListaPlanoTreino;
import com.belvidex.AcademiaCorpoMente.library.SubPlanoTreino;

public class LazyAdapterExeImages {
    private Activity activity;
    private SubPlanoTreino firstExercise;
    private ListaPlanoTreino planoTreino;
    /**
     * Shared by all instances; every constructor call replaces it.
     */
    private static LayoutInflater inflater = null;
    public ImageLoaderExeImages imageLoader;
    public ImageButton bt_imagemExercicio;


    public LazyAdapterExeImages(Activity a, ListaPlanoTreino plano, ImageButton bt_Exercise, SubPlanoTreino exercise) {
        firstExercise = exercise;
        planoTreino = plano;
        activity = a;
        inflater = (LayoutInflater) activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoaderExeImages(activity.getApplicationContext(), firstExercise);
        // Set before getImagesOfExercises so that the loop passes a real button rather than null.
        bt_imagemExercicio = bt_Exercise;
        getImagesOfExercises();
    }

    public void getImagesOfExercises(){
        String className, idExercise, url="";
        SubPlanoTreino exe;
        int numberOfExercises = planoTreino.receberTamanho();
        for(int exercise = 0; exercise < numberOfExercises; exercise++) {
            // Null entries returned for an index are skipped.
            exe = planoTreino.receberExercicioPorId(exercise);
            if(exe != null){
                className = exe.getClass().getSimpleName();
                idExercise = exe.getIdExercicio();
                // Matching is case-insensitive on the runtime class name. For example, an
                // Alongamentos with id "7" yields ".../alongamentos/7.png".
                if (className.equalsIgnoreCase("Musculacao"))
                    url = "https://cdn.example/images/exercises/musculacao/"+idExercise+".png";
                else if(className.equalsIgnoreCase("TreinoFuncional"))
                    url = "https://cdn.example/images/exercises/treinoFuncional/"+idExercise+".png";
                else if(className.equalsIgnoreCase("CardioFitness"))
                    url = "https://cdn.example/images/exercises/cardioFitness/"+idExercise+".png";
                else if(className.equalsIgnoreCase("Alongamentos"))
                    url = "https://cdn.example/images/exercises/alongamentos/"+idExercise+".png";
                else
                    continue;
                imageLoader.DisplayImage(url, exe, bt_imagemExercicio);
            }
        }
    }

}
