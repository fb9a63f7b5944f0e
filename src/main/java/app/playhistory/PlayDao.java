package app.playhistory;

import x1.n_2;
import x1.t_2;

@x1.b_2
public interface PlayDao {
    /**
     * PlayDaoImpl runs this as INSERT OR REPLACE, so a record whose id already exists overwrites
     * that row.
     */
    @n_2(onConflict = 1)
    void insertAll(PlayRecord... playRecords);

    @t_2("DELETE FROM play WHERE id = :id")
    void deleteById(int id);

    @t_2("SELECT * FROM play WHERE path = :path")
    PlayRecord findByPath(String path);
}
