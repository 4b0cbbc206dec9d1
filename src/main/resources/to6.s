# to6.s
map map6.map -1 -1
