# to6b.s
map map6.map 28 12
