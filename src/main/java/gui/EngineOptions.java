/*
 * Holds engine settings in public fields, with a copy constructor that copies every field one by
 * one.
 */
package gui;

/** Engine settings as the screens set them; the in-process engine ignores them. */
public class EngineOptions {
    public int hashMB = 16;
    public boolean hints, hintsEdit, rootProbe, engineProbe;
    public String gtbPath = "", gtbPathNet = "", rtbPath = "", rtbPathNet = "";
    public String networkEngine = "";

    public EngineOptions() {
    }

    /**
     * Any field added to the class must also be copied here, or copies will hold its default.
     */
    public EngineOptions(EngineOptions other) {
        hashMB = other.hashMB;
        hints = other.hints;
        hintsEdit = other.hintsEdit;
        rootProbe = other.rootProbe;
        engineProbe = other.engineProbe;
        gtbPath = other.gtbPath;
        gtbPathNet = other.gtbPathNet;
        rtbPath = other.rtbPath;
        rtbPathNet = other.rtbPathNet;
        networkEngine = other.networkEngine;
    }
}
